/*
 * Helpers for stored command text. They convert SshCommand and SshRemote to and from JSON with a
 * new Gson each call. They also handle the "[FC]" marker, which separates several commands in one
 * string, and the "@fcnl@" marker, which stands for a line break.
 */
package com.caldabex.sshcommander.d;

import com.caldabex.sshcommander.database.objects.SshCommand;
import com.caldabex.sshcommander.database.objects.SshRemote;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SshTextUtils {

	public static String commandDelimiter = "[FC]";
	/**
	 * The brackets are escaped because an unescaped "[FC]" in a regex would be a character class
	 * that matches a single F or C.
	 */
	private static String commandDelimiterRegex = "\\[FC\\]";

	private static int countMatches(String text, String regex){

		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(text);
		
		int counter = 0;

		while(matcher.find())
			counter++;

		return counter;
	}
	
    public static SshCommand commandFromJson(String json){
        Gson gson = new Gson();
        return gson.fromJson(json, SshCommand.class);
    }
    
    public static String commandToJson(SshCommand sshCommand){
        Gson gson = new Gson();
        return gson.toJson(sshCommand);
    }
    
    public static String remoteToJson(SshRemote sshRemote){
        Gson gson = new Gson();
        return gson.toJson(sshRemote);
    }
    
    public static int countCommandDelimiters(String text){
    	return countMatches(text, commandDelimiterRegex);
    }
    
    /**
     * Splits on each literal delimiter and keeps empty pieces, so "a[FC]b[FC]" gives ["a", "b",
     * ""]. An empty string gives [""], and null gives an empty list.
     */
    public static List<String> splitCommands(String text){
    	if(text == null)
    		return new ArrayList<String>();

    	List<String> results = new ArrayList<String>();
    	
    	while(text.contains(commandDelimiter)){
    		int indexOf = text.indexOf(commandDelimiter);
    		results.add(text.substring(0, indexOf));

    		text = text.substring(indexOf + commandDelimiter.length());
    	}

    	results.add(text);
    	
    	return results;
    }
    
    public static String[] splitLines(String text) {
		if(text == null)
    		return new String[]{""};
		
		// String.split drops trailing empty strings, so "x@fcnl@" gives ["x"]. Null yields one
		// empty line instead.
		return text.split("@fcnl@");
	}
    
    /**
     * Replaces each line marker with the platform line separator. For example, "a@fcnl@b" becomes
     * "a", the separator, then "b".
     */
    public static String joinLines(String text){
    	String[] splitLines = splitLines(text);
    	
    	StringBuilder stringBuilder = new StringBuilder();
    	boolean first = true;
    	
    	for (String line : splitLines) {
    		if(!first)
    			stringBuilder.append( System.getProperty("line.separator"));

    		stringBuilder.append(line);
    		first = false;
    	}
    	
    	return stringBuilder.toString();
    }
    
    public static boolean hasCommandDelimiter(String text){
    	return countCommandDelimiters(text) > 0;
    }
    
    public static boolean hasLineBreakMarker(String text){
    	return countMatches(text, "@fcnl@") > 0;
    }
    
    public static SshRemote remoteFromJson(String json){
        Gson gson = new Gson();
        return gson.fromJson(json, SshRemote.class);
    }
}
