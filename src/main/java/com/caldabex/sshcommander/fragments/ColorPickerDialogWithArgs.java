/*
 * Extends the color picker so the target ThemeColor can arrive through fragment arguments: the
 * nested builder stores it under "extra_arg_key_color_type", and build() attaches those arguments
 * to a new instance. onCreate installs this fragment's OnViewChangedNotifier, reads the argument
 * into colorType, runs the parent onCreate, and then restores the previous notifier. rootView is
 * kept between onCreateView and onDestroyView so internalFindViewById can search it.
 */
package com.caldabex.sshcommander.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldabex.sshcommander.base.ThemeColor;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ColorPickerDialogWithArgs extends ColorPickerDialogFragment implements HasViews
{
	private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();
	private View rootView;

	private void readColorTypeArgument()
	{
		Bundle args = getArguments();
		// Missing arguments or a missing key leave colorType at its inherited default of
		// BACKGROUND_COLOR.
		if (args!= null && (args.containsKey("extra_arg_key_color_type")))
		{
			colorType = (ThemeColor) args.getSerializable("extra_arg_key_color_type");
		}
	}

	private void restoreFromBundle(Bundle savedInstanceState)
	{
		// The saved state bundle is not read; colorType always comes from the arguments, which the
		// framework keeps across recreation.
		readColorTypeArgument();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		rootView = null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends View> T internalFindViewById(int id)
	{
		// Returns null before onCreateView has run or after onDestroyView has cleared rootView.
		return (rootView == null) ? null : (T)rootView.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		viewInjector.notifyViewChanged(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Route view notifications to this fragment's notifier while it is being created
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewInjector);
		// The argument is read before the parent onCreate, so colorType is already final when the
		// dialog is later built.
		restoreFromBundle(savedInstanceState);
		super.onCreate(savedInstanceState);
		// Puts back whichever notifier was active before, so registrations made outside this
		// fragment's creation do not land on viewInjector.
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	public static ColorPickerDialogBuilder newBuilder()
	{
		return new ColorPickerDialogBuilder();
	}

	public static class ColorPickerDialogBuilder extends FragmentBuilder<ColorPickerDialogBuilder, ColorPickerDialogFragment>
	{
		@Override
		public ColorPickerDialogFragment build()
		{
			ColorPickerDialogWithArgs fragment = new ColorPickerDialogWithArgs();
			// args is the bundle filled by the builder's with-methods; calling none leaves the
			// default color type.
			fragment.setArguments(args);
			return fragment;
		}

		public ColorPickerDialogBuilder withColorType(final ThemeColor colorType)
		{
			// The key has to match the one readColorTypeArgument looks up, or the value is
			// silently ignored.
			args.putSerializable("extra_arg_key_color_type", colorType);
			return this;
		}
	}
}
