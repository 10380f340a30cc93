/*
 * Sets up check boxes found in a screen's view and tracks whether the user changed them. Each
 * setup checks the box, pads its left side by the given font size and keeps the starting state in
 * the box's tag. setupCheckBoxFromPrefs reads that state from preferences and stores the key with
 * it, which saveCheckBox and isCheckBoxChanged need to compare and write back.
 */
package unnamed;

import android.widget.CheckBox;

final class CheckBoxHelper {
    static CheckBox setupCheckBox(BaseScreen screen, int checkBoxId, float fontSize, boolean initialState){
        CheckBox checkBox = (CheckBox) screen.view.findViewById(checkBoxId);
        
        // The tag here is a bare Boolean, not a CheckBoxTag, so boxes set up this way must not be
        // passed to saveCheckBox or isCheckBoxChanged, whose casts expect a CheckBoxTag.
        checkBox.setTag(new Boolean(initialState));
        checkBox.setChecked(initialState);
        
        ViewStyler.setPaddingPx(checkBox, fontSize, 0.0f, 0.0f, 0.0f);
        
        return checkBox;
    }
    
    static CheckBox setupCheckBoxFromPrefs(BaseScreen screen, int checkBoxId, String storageKey, float fontSize, boolean defaultValue) {
        CheckBox checkBox = (CheckBox) screen.view.findViewById(checkBoxId);
        boolean initialState = Prefs.getBoolean(screen.activity, storageKey, defaultValue);
        checkBox.setChecked(initialState);
        
        ViewStyler.setPaddingPx(checkBox, fontSize, 0.0f, 0.0f, 0.0f);
        
        checkBox.setTag(new CheckBoxTag(storageKey, Boolean.valueOf(initialState)));
        
        return checkBox;
    }
    
    static boolean saveCheckBox(BaseScreen screen, int checkBoxId){
        CheckBox checkBox = (CheckBox) screen.view.findViewById(checkBoxId);
        boolean isChecked = checkBox.isChecked();
        CheckBoxTag tag = (CheckBoxTag) checkBox.getTag();
        // Writes only when the state differs from the one read at setup, so an untouched box
        // causes no write; true tells the caller something was saved.
        if (isChecked != ((Boolean) tag.value).booleanValue()){
            Prefs.putBoolean(screen.activity, (String) tag.key, isChecked);
            return true;
        }
        return false;
    }

    static boolean isCheckBoxChanged(BaseScreen screen, int checkBoxId){
        CheckBox checkBox = (CheckBox) screen.view.findViewById(checkBoxId);
        boolean isChecked = checkBox.isChecked();
        CheckBoxTag tag = (CheckBoxTag) checkBox.getTag();
        
        return isChecked != ((Boolean) tag.value).booleanValue();
    }
}
