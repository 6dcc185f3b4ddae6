/*
 * Strips forbidden characters from one EditText as the user types and says so when it does. On
 * every change it rereads the whole text, removes each match of the character class and writes the
 * shorter text back with the cursor at the end.
 */
package cn.sybedor.android.filebrowser.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import cn.sybedor.e.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ForbiddenCharWatcher implements TextWatcher {
    final FileBrowserBaseActivity activity;
    private String regex; 
    private Pattern pattern; 
    private EditText forbiddenCharEdit;
    
    public ForbiddenCharWatcher(FileBrowserBaseActivity activity, EditText edit){
        this.activity = activity;
        
        // The class holds backslash, slash, colon, asterisk, question mark, angle brackets, pipe,
        // double quote, newline, single quote, percent, dollar and caret.
        regex = "[\\\\/:*?<>|\"\n'%$^]";
        pattern = Pattern.compile(regex);

        
        forbiddenCharEdit = edit;
    }
    
    @Override
    public void afterTextChanged(Editable s) {
        
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
         String content = forbiddenCharEdit.getText().toString();
         Matcher m = pattern.matcher(content);
         String newContent = m.replaceAll("");
         if (!content.equals(newContent)){
             // setText calls onTextChanged again; that pass finds nothing to remove, so the texts
             // match and no further write or message follows.
             forbiddenCharEdit.setText(newContent);
             //将编辑框中的光标置于末尾
             forbiddenCharEdit.setSelection(newContent.length());
             activity.showMessage(activity.getString(R.string.forbidden_character));
         }
    }

}
