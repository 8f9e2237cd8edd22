/*
 * A horizontal command-entry row: a text field, an insert button and a submit button that stays
 * hidden until a listener is set. The view fields are null until the CommandLineView_ subclass
 * inflates the layout and binds them. That subclass then wires the buttons' clicks to insertText
 * and fireSubmit and calls initLayout.
 */
package com.caldabex.sshcommander.utils.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.caldabex.sshcommander.d.SshTextUtils;
import com.mikepenz.iconics.view.IconicsImageView;

public class CommandLineView extends LinearLayout {

    EditText commandInput;

    IconicsImageView insertButton;

    IconicsImageView submitButton;

    private CommandLineListener listener;


    public CommandLineView( Context context ) {
        super( context );
    }

    public CommandLineView( Context context, AttributeSet attributeSet ) {
        super( context, attributeSet );
    }

    public CommandLineView( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
    }

    /**
     * Needs submitButton to be bound already, so it runs only after view binding. Hiding submit
     * here means a row with no listener shows no button that would do nothing.
     */
    void initLayout() {

        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setOrientation(HORIZONTAL);
        submitButton.setVisibility(GONE);
    }


    /**
     * Inserts a space, the command delimiter and a space. The text goes at the caret when the
     * field has focus and a selection position, and at the end otherwise.
     */
    void insertText(){
        String insert = " "+SshTextUtils.commandDelimiter+" ";
        int pos = commandInput.getSelectionStart();
        // getSelectionStart() gives -1 when there is no selection. Without focus the caret is not
        // shown, so appending at the end is the visible choice.
        if (commandInput.hasFocus() && pos != -1){
            commandInput.getText().insert(pos, insert);
        }else{
            commandInput.getText().append(insert);
        }
    }

    void fireSubmit(){
        if (listener != null){
            listener.onSubmit(this);
        }
    }

    public String getCommand(){
        return commandInput.getText().toString();
    }

    /**
     * A null listener is ignored: any earlier listener stays set and the button keeps its
     * visibility, so this cannot clear a listener.
     */
    public void setCommandLineListener( CommandLineListener listener ) {
        if (listener != null) {
            submitButton.setVisibility(VISIBLE);
            this.listener = listener;
        }
    }
    public void setCommandText(String command){
        commandInput.setText(command);
    }

    public interface CommandLineListener {
        void onSubmit( CommandLineView view );

    }

}
