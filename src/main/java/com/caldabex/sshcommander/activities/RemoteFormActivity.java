/*
 * Backs the form for creating or editing a saved SSH remote, with editId choosing the mode.
 * loadRemote falls back to an empty remote on any failure, and populateForm then fills the inputs.
 * Password and passphrase are stored encrypted with the secure key from settings and are decrypted
 * for display; a failed decryption shows an empty field. saveRemote checks the port and host,
 * encrypts, copies the inputs onto the remote, saves it and closes; deleteRemote deletes only in
 * edit mode.
 */
package com.caldabex.sshcommander.activities;

import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.Menu;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.caldabex.sshcommander.R;
import com.caldabex.sshcommander.base.SshCommanderActivity;
import com.caldabex.sshcommander.database.objects.SshRemote;
import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.scottyab.aescrypt.AESCrypt;

import info.hoang8f.widget.FButton;

import java.security.GeneralSecurityException;

public class RemoteFormActivity extends SshCommanderActivity {

	EditText labelInput;
	EditText hostInput;
	EditText portInput;
	EditText userInput;
	EditText passwordInput;
	EditText passphraseInput;
	FButton rsaButton;

	/**
	 * -1 marks a new remote; any other value is a database id, and it also makes the delete menu
	 * item visible.
	 */
	public int editId = -1;
	/**
	 * Set to a non-null object by loadRemote; save and delete both go through it.
	 */
	private SshRemote remote;
	/**
	 * Null or empty means no key file is chosen.
	 */
	private String rsaPath;

	private void pickKeyFile() {
		DialogProperties properties = new DialogProperties();
		// single selection of files, no extension filter
		properties.selection_mode = 0;
		properties.selection_type = 0;
		properties.extensions = null;

		FilePickerDialog dialog = new FilePickerDialog(this, properties);
		dialog.setDialogSelectionListener(new DialogSelectionListener() {
			@Override
			public void onSelectedFilePaths(String[] files) {
				// An empty selection clears the path rather than keeping the old one.
				rsaPath = files.length > 0 ? files[0] : "";
				updateRsaButton();
			}
		});
		dialog.show();
	}

	private void updateRsaButton() {
		// With a path, the button shows a caption, a colon and the path; otherwise it shows a
		// default caption.
		if (!TextUtils.isEmpty(rsaPath)) {
			rsaButton.setText(getString(2131560948) + ": " + rsaPath);
		} else {
			rsaButton.setText(2131560945);
		}
	}

	void deleteRemote() {
		// A new remote was never stored, so the form just closes.
		if (editId != -1) {
			remote.delete(databaseHelper);
		}
		finish();
	}

	void onRsaButtonClick() {
		// With no key, the picker opens directly; with a key, a dialog offers to pick another one
		// (positive) or to clear it (negative).
		if (TextUtils.isEmpty(rsaPath)) {
			pickKeyFile();
		} else {
			new MaterialDialog.Builder(this)
					.theme(getDialogTheme())
					.title(2131560948)
					.content(rsaPath)
					.positiveText(2131560947)
					.negativeText(2131560946)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog,
								DialogAction which) {
							dialog.dismiss();
							pickKeyFile();
						}
					})
					.onNegative(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog,
								DialogAction which) {
							dialog.dismiss();
							rsaPath = "";
							updateRsaButton();
						}
					})
					.show();
		}
	}

	void saveRemote() {
		String label = labelInput.getText().toString();
		String host = hostInput.getText().toString();
		int port;
		try {
			// A blank or non-numeric port, or one outside int range, throws here and aborts the
			// save; for example "22x" shows the message and saves nothing.
			port = Integer.valueOf(portInput.getText().toString());
		} catch (Exception e) {
			showMessage(getString(2131558728));
			return;
		}
		String user = userInput.getText().toString();

		String password = passwordInput.getText().toString();
		String passphrase = passphraseInput.getText().toString();

		// A host made only of spaces counts as empty.
		if (TextUtils.isEmpty(host.trim())) {
			showMessage(getString(2131558728));
			return;
		} else {
			try {
				// Both secrets are encrypted even when empty, so what is stored is always the
				// output of encrypt.
				password = AESCrypt.encrypt(
						settings.secureKey().get(), password);
				passphrase = AESCrypt.encrypt(
						settings.secureKey().get(), passphrase);
			} catch (GeneralSecurityException e) {
				// the remote is not saved when encryption fails
				showMessage(getString(2131558728));
				return;
			}
		}

		if (TextUtils.isEmpty(label.trim())) {
			remote.setLabel(host);
		} else {
			remote.setLabel(label);
		}

		remote.setHost(host);
		remote.setPort(port);
		remote.setUser(user);
		remote.setPassword(password);
		remote.setRsaPath(rsaPath);
		remote.setPassphrase(passphrase);

		remote.save(databaseHelper);
		finish();
	}

	void populateForm() {
		String host = "";
		if (remote != null && !TextUtils.isEmpty(remote.getHost())) {
			host = remote.getHost();
		}
		// The label defaults to the host when the stored label is empty.
		String label = host;
		if (remote != null && !TextUtils.isEmpty(remote.getLabel())) {
			label = remote.getLabel();
		}
		// The title is a fixed string for a new remote and the host when editing.
		String title = editId == -1 ? getString(2131560928)
				: host;
		getSupportActionBar().setTitle(title);

		labelInput.setText(label);
		hostInput.setText(host);
		portInput.setText(remote.getPort() + "");
		userInput.setText(remote.getUser());
		rsaPath = remote.getRsaPath();
		updateRsaButton();

		String password;
		try {
			// A null stored value is passed as an empty string, and any exception during
			// decryption leaves the field empty.
			password = AESCrypt.decrypt(settings.secureKey().get(), remote.getPassword() == null ? "" : remote.getPassword());
		} catch (Exception e) {
			password = "";
		}
		passwordInput.setText(password);

		String passphrase;
		try {
			passphrase = AESCrypt.decrypt(settings.secureKey().get(), remote.getPassphrase() == null ? "" : remote.getPassphrase());
		} catch (Exception e) {
			passphrase = "";
		}
		passphraseInput.setText(passphrase);

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (menu != null) {
			// Delete is offered only when editing an existing remote.
			menu.findItem(R.id.menu_delete).setVisible(editId != -1);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		switch (requestCode) {
			// Only request code 112 is handled: a granted first result opens the file picker, and
			// a denied or empty result shows a message.
			case 112: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					pickKeyFile();
				} else {
					showMessage("Permission is Required for getting list of files");
				}
				break;
			}
		}
	}

	@Override
	public String getScreenTitle() {
		return "RemoteFormActivity";
	}

	void setupToolbar() {
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		// Runs after the action bar is set, since populateForm sets its title.
		loadRemote();
	}

	void loadRemote() {
		try {
			// Any query exception gives a fresh SshRemote, so the code after this can use remote
			// without null checks.
			remote = editId != -1
					? databaseHelper.getSshRemoteDao().queryForId(editId)
					: new SshRemote();
		} catch (Exception ex) {
			remote = new SshRemote();
		}
		// so does an edit id whose remote no longer exists
		if (remote == null) {
			remote = new SshRemote();
		}
		populateForm();
	}

}
