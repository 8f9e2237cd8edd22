/*
 * Settings screen that loads every stored preference into its switches, spinner and number picker,
 * then attaches listeners that write each change straight back through the shared settings object.
 * Click handlers are bound by the subclass and call backupDatabase, restoreDatabase,
 * openSourceLicenses and sendFeedback. Backup and restore go through a file picker held in a field
 * that is cleared once a selection is handled. The app-lock switch starts a separate lock screen
 * for a result and keeps or reverts the preference depending on that result. The saved remotes are
 * loaded once setupViews has initialised the other controls, and the spinner is then filled from
 * that list.
 */
package com.caldabex.sshcommander.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.caldabex.sshcommander.adapter.RemoteListAdapter;
import com.caldabex.sshcommander.base.AppSettings;
import com.caldabex.sshcommander.base.SshCommanderActivity;
import com.caldabex.sshcommander.database.objects.SshRemote;
import com.caldabex.sshcommander.utils.security.AppLockHelper;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.michaelmuenzer.android.scrollablennumberpicker.ScrollableNumberPicker;
import com.michaelmuenzer.android.scrollablennumberpicker.ScrollableNumberPickerListener;

import org.androidannotations.api.sharedpreferences.IntPrefEditorField;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SettingsActivity
  extends SshCommanderActivity
{
  SwitchCompat checkHostFingerprintSwitch;
  SwitchCompat showAllTabAtEndSwitch;
  SwitchCompat showCommandOnCardSwitch;
  SwitchCompat forcePasswordSwitch;
  /**
   * Holds the picker that is currently open so a permission callback can show it again; set to
   * null after a selection is handled.
   */
  private FilePickerDialog filePickerDialog = null;
  SwitchCompat launchButtonCardSwitch;
  SwitchCompat lockSwitch;
  ScrollableNumberPicker numberPicker;
  Spinner remoteSpinner;
  SwitchCompat remoteEnabledSwitch;
  SwitchCompat autoCardFlipSwitch;
  TextView versionText;
  
  private boolean hasReadStoragePermission()
  {
    return android.support.v4.content.ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
  }
  
  private boolean hasWriteStoragePermission()
  {
    return android.support.v4.content.ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
  }
  
  /**
   * Before API 21 this reports success without checking. Otherwise, if either permission is
   * missing, it asks for both under request code 8465 and returns false, and the caller must stop
   * and wait for onRequestPermissionsResult.
   */
  private boolean checkStoragePermissions()
  {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      return true;
    }
    boolean canRead = hasReadStoragePermission();
    // Used as a flag: it stays 1 only when both read and write access are granted.
    int granted = 1;
    if ((!canRead) || (!hasWriteStoragePermission())) {
      granted = 0;
    }
    if (granted != 0) {
      return true;
    }
    android.support.v4.app.ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 8465);
    return false;
  }
  
  /**
   * Builds a mailto URI from an address and a subject taken from string resources. Any exception
   * from startActivity, such as no app handling the intent, is caught, so the call then does
   * nothing.
   */
  public static final void sendEmail(Context context)
  {
    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(2131560951) + "?subject=" + context.getString(2131560952)));
    try
    {
      context.startActivity(intent);
      return;
    }
    catch (Exception e) {}
  }
  
  /**
   * Sets the switch state without starting the lock screen: the listener is removed first, because
   * setChecked would otherwise fire it, and is attached again afterwards.
   */
  private void setLockEnabled(boolean enabled)
  {
    this.lockSwitch.setOnCheckedChangeListener(null);
    this.lockSwitch.setChecked(enabled);
    this.lockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        Intent intent = new Intent(SettingsActivity.this, CommanderLockActivity.class);
        // Switching on sends type 0 with request 4554; switching off sends type 1 with request
        // 5445.
        intent.putExtra("type", !isChecked ? 1 : 0);
        SettingsActivity.this.startActivityForResult(intent, isChecked ? 4554 : 5445);
      }
    });
  }
  
  /**
   * Lets the user pick a target directory, then exports the database there under a timestamped
   * name. Returns early when storage permission is missing, and the permission result handler
   * calls this method again.
   */
  void backupDatabase()
  {
    if (!checkStoragePermissions()) {
      return;
    }
    DialogProperties properties = new DialogProperties();
    properties.selection_mode = 0;
    properties.selection_type = 1;
    properties.root = new File("/sdcard");
    properties.error_dir = new File("/mnt");
    properties.extensions = null;
    this.filePickerDialog = new FilePickerDialog(this, properties);
    this.filePickerDialog.setDialogSelectionListener(new DialogSelectionListener()
    {
      @Override
      public void onSelectedFilePaths(String[] files)
      {
        String directory;
        // With an empty selection the directory is an empty string, and only the file name is
        // passed to File.
        if (files.length > 0) {
          directory = files[0];
        } else {
          directory = "";
        }
        // The name is a "yyyyMMdd_HHmmss" timestamp in the default locale, followed by
        // "_fc_backup.far", so repeated backups into the same directory get distinct names unless
        // two fall within the same second.
        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()).toString().concat("_").concat("fc_backup.far");
        File backupFile = new File(directory, fileName);
        try
        {
          // A false return and an IOException both show the same long error toast.
          if (SettingsActivity.this.databaseHelper.exportDatabase(backupFile)) {
            SettingsActivity.this.showToast(SettingsActivity.this.getString(2131560959, new Object[] { backupFile.getAbsolutePath() }));
          } else {
            SettingsActivity.this.showLongToast(SettingsActivity.this.getString(2131558492));
          }
        }
        catch (IOException e)
        {
          SettingsActivity.this.showLongToast(SettingsActivity.this.getString(2131558492));
        }
        finally
        {
          // Runs after success or failure, so the permission handler never shows a picker that has
          // already been used.
          SettingsActivity.this.filePickerDialog = null;
        }
      }
    });
    this.filePickerDialog.show();
  }
  
  void openSourceLicenses()
  {
    OpenSourceActivity_.builder(this).start();
  }
  
  /**
   * Picks a single backup file and replaces the current database with its contents.
   */
  void restoreDatabase()
  {
    DialogProperties properties = new DialogProperties();
    properties.selection_mode = 0;
    properties.selection_type = 0;
    // Only files ending in ".far" are offered, which is the suffix backupDatabase writes.
    properties.extensions = new String[] { ".far" };
    this.filePickerDialog = new FilePickerDialog(this, properties);
    this.filePickerDialog.setDialogSelectionListener(new DialogSelectionListener()
    {
      @Override
      public void onSelectedFilePaths(String[] files)
      {
        String path;
        if (files.length > 0) {
          path = files[0];
        } else {
          path = "";
        }
        try
        {
          if (SettingsActivity.this.databaseHelper.importDatabase(path)) {
            SettingsActivity.this.showToast(SettingsActivity.this.getString(2131560970, new Object[] { path }));
            // The screens below still read the replaced database, so the main screen is opened anew.
            new FarCommanderActivity_.FarCommanderIntentBuilder(SettingsActivity.this).flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).start();
          } else {
            SettingsActivity.this.showLongToast(SettingsActivity.this.getString(2131558492));
          }
        }
        catch (IOException e)
        {
          SettingsActivity.this.showLongToast(SettingsActivity.this.getString(2131558492));
        }
        finally
        {
          SettingsActivity.this.filePickerDialog = null;
        }
      }
    });
    this.filePickerDialog.show();
  }
  
  void sendFeedback()
  {
    sendEmail(this);
  }
  
  /**
   * Fills the spinner with the remotes and preselects the stored default server. The list is
   * captured by the selection listener, so positions passed to it index into this same list.
   */
  void populateRemotes(final List<SshRemote> remotes)
  {
    // A null list leaves the spinner without an adapter or listener.
    if (remotes == null) {
      return;
    }
    ArrayAdapter<SshRemote> adapter = new RemoteListAdapter(this, android.R.layout.simple_spinner_item, remotes);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    this.remoteSpinner.setAdapter(adapter);
    long defaultServerId = this.settings.idDefaultServer().get();
    Iterator<SshRemote> iterator = remotes.iterator();
    boolean found = false;
    // The position counts the entries before the match; for example, with remote ids 3, 7 and 9
    // and a default of 7, the loop stops with position 1.
    int position = 0;
    while (iterator.hasNext())
    {
      if (defaultServerId == iterator.next().getId())
      {
        found = true;
        break;
      }
      position++;
    }
    // When no id matches, for instance when the default is -1, the spinner keeps its initial
    // selection.
    if (found) {
      this.remoteSpinner.setSelection(position);
    }
    this.remoteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int selectedPosition, long id)
      {
        // A selection is saved as the default only while the default-server switch is on;
        // otherwise the stored value stays -1 or unchanged.
        if (SettingsActivity.this.remoteEnabledSwitch.isChecked()) {
          SettingsActivity.this.settings.edit().idDefaultServer().put(remotes.get(selectedPosition).getId()).apply();
        }
      }
      
      @Override
      public void onNothingSelected(AdapterView<?> parent) {}
    });
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // 4554: lock was switched on, 5445: lock was switched off
    if (requestCode != 4554)
    {
      if (requestCode == 5445)
      {
        // Only a confirmed unlock turns the lock off.
        if (resultCode == RESULT_OK)
        {
          this.settings.edit().isLockScreenEnabled().put(false).apply();
          AppLockHelper.disableLock();
        }
        else
        {
          // A cancelled unlock restores the switch to on, without starting the lock screen again.
          setLockEnabled(true);
        }
      }
    }
    else if (resultCode == RESULT_OK)
    {
      this.settings.edit().isLockScreenEnabled().put(true).apply();
      AppLockHelper.enableLock(this);
    }
    else
    {
      // A cancelled lock setup turns the switch back off, without starting the lock screen again.
      setLockEnabled(false);
    }
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // Request 112 shows the pending picker dialog again if one is still set. Request 8465 retries
    // the backup once both of its permissions (read, write) are granted.
    if (requestCode != 112)
    {
      if (requestCode != 8465) {
        return;
      }
      // Both results must equal PERMISSION_GRANTED (0); a missing or denied entry shows the toast
      // instead of retrying.
      if ((grantResults.length > 1) && (grantResults[0] == 0) && (grantResults[1] == 0))
      {
        backupDatabase();
        return;
      }
      showLongToast("Permission is Required for getting list of files");
      return;
    }
    if ((grantResults.length > 0) && (grantResults[0] == 0))
    {
      FilePickerDialog dialog = this.filePickerDialog;
      if (dialog != null) {
        dialog.show();
      }
    }
    else
    {
      showLongToast("Permission is Required for getting list of files");
    }
  }
  
  @Override
  public String getScreenTitle()
  {
    return "SettingsActivity";
  }
  
  /**
   * Every control is given its stored value before its listener is attached, so initialising it
   * does not write the preference back. Must run after the view fields are assigned.
   */
  protected void setupViews()
  {
    setSupportActionBar(this.toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(2131558442);
    try
    {
      // The version label combines a string resource with the installed versionName; a placeholder
      // is used if the package lookup fails.
      String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
      this.versionText.setText(getString(2131560961) + " " + versionName);
    }
    catch (PackageManager.NameNotFoundException e)
    {
      this.versionText.setText(getString(2131560961) + " vX.X.X");
    }
    this.autoCardFlipSwitch.setChecked(this.settings.autoCardFlip().get());
    this.autoCardFlipSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        SettingsActivity.this.settings.edit().autoCardFlip().put(isChecked).apply();
      }
    });
    this.launchButtonCardSwitch.setChecked(this.settings.launchButtonCard().get());
    this.launchButtonCardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        SettingsActivity.this.settings.edit().launchButtonCard().put(isChecked).apply();
      }
    });
    this.showAllTabAtEndSwitch.setChecked(this.settings.showAllTabAtEnd().get());
    this.showAllTabAtEndSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        SettingsActivity.this.settings.edit().showAllTabAtEnd().put(isChecked).apply();
      }
    });
    // A stored id of -1 means no default server, so both the switch and the spinner start off in
    // that case.
    boolean hasDefaultServer = this.settings.idDefaultServer().get() != -1;
    this.remoteEnabledSwitch.setChecked(hasDefaultServer);
    this.remoteSpinner.setEnabled(hasDefaultServer);
    this.remoteEnabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        SettingsActivity.this.remoteSpinner.setEnabled(isChecked);
        IntPrefEditorField<AppSettings.Editor> serverPref;
        int serverId;
        if (!isChecked)
        {
          serverPref = SettingsActivity.this.settings.edit().idDefaultServer();
          serverId = -1;
        }
        else
        {
          // Turning the switch on with an empty spinner writes nothing, so the stored value stays
          // -1.
          if (SettingsActivity.this.remoteSpinner.getSelectedItem() == null) {
            return;
          }
          serverPref = SettingsActivity.this.settings.edit().idDefaultServer();
          serverId = ((SshRemote)SettingsActivity.this.remoteSpinner.getSelectedItem()).getId();
        }
        serverPref.put(serverId).apply();
      }
    });
    this.forcePasswordSwitch.setChecked(this.settings.forcePwdEachTime().get());
    this.forcePasswordSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        SettingsActivity.this.settings.edit().forcePwdEachTime().put(isChecked).apply();
      }
    });
    // Missing values fall back to defaults: the command is shown on cards, the text size is 10,
    // the lock is off, and host fingerprints are checked.
    this.showCommandOnCardSwitch.setChecked(this.settings.showCommandOnCard().getOr(true));
    this.showCommandOnCardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        SettingsActivity.this.settings.edit().showCommandOnCard().put(isChecked).apply();
      }
    });
    this.numberPicker.setValue(this.settings.terminalTextSize().getOr(10));
    this.numberPicker.setListener(new ScrollableNumberPickerListener()
    {
      @Override
      public void onNumberPicked(int value)
      {
        SettingsActivity.this.settings.edit().terminalTextSize().put(value).apply();
      }
    });
    setLockEnabled(this.settings.isLockScreenEnabled().getOr(false));
    this.checkHostFingerprintSwitch.setChecked(this.settings.shouldCheckHostFingerprint().getOr(true));
    this.checkHostFingerprintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        SettingsActivity.this.settings.edit().shouldCheckHostFingerprint().put(isChecked).apply();
        if (!isChecked) {
          // Turning fingerprint checking off also removes every entry from the
          // "fc_known_host_pref" preferences file.
          SettingsActivity.this.getSharedPreferences("fc_known_host_pref", MODE_PRIVATE).edit().clear().apply();
        }
      }
    });
    // Runs last, so the default-server switch is already set when the spinner listener is added.
    loadRemotes();
  }
  
  /**
   * Reads every SshRemote from the database and passes the list to populateRemotes. On
   * SQLException the trace is printed and the spinner stays empty.
   */
  void loadRemotes()
  {
    try
    {
      List<SshRemote> remotes = getDatabaseHelper().getSshRemoteDao().queryForAll();
      populateRemotes(remotes);
      return;
    }
    catch (SQLException e)
    {
      e.printStackTrace();
    }
  }
}
