/*
 * Base activity for the app. onCreate applies the theme and the optional app lock, onResume sets
 * the title, and helpers give toasts and a light or dark dialog theme. The parameter dialog splits
 * a command's runnable text at its delimiters and shows one input for each delimiter. Every edit
 * rebuilds the text and writes it back into the SshCommand; the cancel button resets it to null.
 * settings must be assigned by a subclass before this onCreate runs, and databaseHelper is set
 * only by initDatabase.
 */
package com.caldabex.sshcommander.base;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.database.objects.SshCommand;
import com.caldabex.sshcommander.database.utils.DatabaseHelper;
import com.caldabex.sshcommander.d.SshTextUtils;
import com.caldabex.sshcommander.d.ThemeUtils;
import com.caldabex.sshcommander.utils.security.AppLockHelper;
import com.github.omadahealth.lollipin.lib.PinCompatActivity;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.List;

public abstract class SshCommanderActivity extends PinCompatActivity
{
	
	protected DatabaseHelper databaseHelper;
	
	protected AppSettings settings;
	
	private boolean reloadOnResume = true;
	
	protected Toolbar toolbar;
	private MaterialDialog dialog = null;
	
	protected EventBusWrapper eventBus;
	
	/**
	 * Rejoins the parts with each filled value after its part, but only after the first deltas
	 * parts, so nothing is appended after the last part. For parts A, B, C with deltas 2 and only
	 * slot 0 filled with "x", the result is A + "x" + B + delimiter + C: an unfilled slot puts the
	 * delimiter back.
	 */
	private String buildCommand(final List<String> split, SparseArray<String> values, final int deltas)
	{
		
		StringBuilder newCommand = new StringBuilder();
		int i = 0;
		for (String part : split)
		{
			newCommand.append(part);
			if (i < deltas)
			{
				newCommand.append(values.get(i, SshTextUtils.commandDelimiter));
			}
			i++;
		}
		return newCommand.toString();
	}
	
	/**
	 * Builds the dialog body: a preview of the command followed by one input for each delimiter.
	 * All inputs share the values array and update the preview and the command's runnable text on
	 * every change.
	 */
	private View createCommandView(final SshCommand command)
	{
		final String rawCommand = command.getRunnableCommand();
		LinearLayout commandLayout = new LinearLayout(SshCommanderActivity.this);
		commandLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		commandLayout.setOrientation(LinearLayout.VERTICAL);
		// This count sets both the number of inputs and how many values buildCommand inserts.
		final int delta = SshTextUtils.countCommandDelimiters(rawCommand);
		
		final TextView commandView = new TextView(SshCommanderActivity.this);
		commandView.setText(SshTextUtils.joinLines(rawCommand));
		commandView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		commandLayout.addView(commandView);
		final List<String> splits = SshTextUtils.splitCommands(rawCommand);
		final SparseArray<String> values = new SparseArray<String>();
		
		for (int i = 0; i < delta; i++)
		{
			MaterialEditText editText = (MaterialEditText) LayoutInflater.from(SshCommanderActivity.this).inflate(R.layout.material_spinner_row, null);
			
			// The slot index is copied to a final local so each watcher writes its own slot in
			// values.
			final int position = i;
			// Hints count from 1, so the first input is labelled with 1 while it fills slot 0.
			editText.setHint(getString(R.string.custom_command_view_input_number, i + 1));
			editText.addTextChangedListener(new TextWatcher()
			{
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					//do nothing
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
					//do nothing	
				}
				
				@Override
				public void afterTextChanged(Editable s)
				{
					// Clearing an input puts the delimiter back in its slot instead of leaving the
					// slot empty.
					String newValue = SshTextUtils.commandDelimiter;
					if (s != null && s.length() > 0)
					{
						newValue = s.toString();
					}
					
					values.put(position, newValue);
					String newCommand = buildCommand(splits, values, delta);
					commandView.setText(SshTextUtils.joinLines(newCommand));
					// The command is changed on every keystroke, not only when the accept button
					// is pressed.
					command.setRunnableCommand(newCommand);
				}
			});
			
			commandLayout.addView(editText);
		}
		
		return commandLayout;
	}
	
	/**
	 * Shows a dialog where the parameters of the command are filled in before it runs.
	 * @param command the command to complete
	 */
	public void showCommandDialog(final SshCommand command, final Runnable action)
	{
		if (dialog != null)
		{
			dialog.dismiss();
		}
		
		// The true flag wraps the custom view in a scroll view, so a command with many inputs
		// still fits on screen.
		dialog = new MaterialDialog.Builder(this).title(R.string.custom_command_view_title).customView(createCommandView(command), true).theme(getDialogTheme()).positiveText(R.string.custom_command_view_accept).onPositive(new MaterialDialog.SingleButtonCallback()
		{
			
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which)
			{
				// action is run without a null check, so callers must pass one.
				action.run();
			}
		}).negativeText(R.string.custom_command_view_cancel).onNegative(new MaterialDialog.SingleButtonCallback()
		{
			@Override
			public void onClick(MaterialDialog dialog, DialogAction which)
			{
				//revert command
				command.setRunnableCommand(null);
				
			}
		}).build();
		dialog.show();
	}
	
	public abstract String getScreenTitle();
	
	public void trackEvent(String category, String action, String label)
	{
		//does nothing unless implemented
	}
	
	public void showTitle(String title)
	{
		// does nothing unless specified
	}
	
	public void showLongToast(String message)
	{
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
	
	public void showToast(String message)
	{
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Tells the user something; subclasses may move it to the UI thread.
	 */
	public void showMessage(String message)
	{
		showToast(message);
	}
	
	public void showError(String error)
	{
		showLongToast(error);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Reads settings right after super.onCreate, so a subclass must assign it before calling
		// this method.
		ThemeUtils.applyThemeToActivity(this, settings);
		// getOr(false) treats a missing value as lock off.
		if (settings.isLockScreenEnabled().getOr(false))
		{
			AppLockHelper.enableLock(this);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		switch (id)
		{
		// Home triggers goBack, then the call still falls through to super below.
		case android.R.id.home:
			goBack();
			break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause()
	{
		if (dialog != null)
		{
			// Closing the dialog here does not fire the cancel button callback, so the command
			// keeps any values already typed.
			dialog.dismiss();
		}
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// disableReload turns this off, after which the title is no longer reset on resume.
		if (reloadOnResume)
		{
			showTitle(getScreenTitle());
		}
	}
	
	/**
	 * Creates the database helper
	 */
	protected void initDatabase()
	{
		databaseHelper = new DatabaseHelper(getApplicationContext());
		
	}
	
	public void disableReload()
	{
		reloadOnResume = false;
	}
	
	public DatabaseHelper getDatabaseHelper()
	{
		return databaseHelper;
	}
	
	/**
	 * Shorthand method to get a theme right on the fly
	 */
	public Theme getDialogTheme()
	{
		// Follows the saved theme setting through isDarkTheme, so dialogs match the activity
		// theme.
		return isDarkTheme() ? Theme.DARK : Theme.LIGHT;
	}
	
	public boolean isDarkTheme()
	{
		return ThemeUtils.isDarkTheme(settings);
	}
	
	public void goBack()
	{
		finish();
	}
}
