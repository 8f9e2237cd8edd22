package com.caldabex.sshcommander.widgets;

/**
 * Implementation of App Widget functionality.
 */
public class FarCommanderWidgetSmall extends FarCommanderWidget {



}
