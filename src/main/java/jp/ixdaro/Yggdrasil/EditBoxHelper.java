/*
 * Static bridge that closes the Cocos2d-x edit box dialog.
 */
package jp.ixdaro.Yggdrasil;

import org.cocos2dx.lib.Cocos2dxEditBoxDialog;

public class EditBoxHelper {
    
    public static void closeEditTextDialog(){
        Cocos2dxEditBoxDialog.closeDialog();
    }
}
