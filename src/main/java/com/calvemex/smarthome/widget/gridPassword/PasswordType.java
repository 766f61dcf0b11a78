/*
 * Lists four ways a grid password field can show or mask its input.
 */
package com.calvemex.smarthome.widget.gridPassword;

public enum PasswordType {
     
    NUMBER,
    TEXT,   //密码是圆点（text）
    TEXTVISIBLE,//密码显示明文
    TEXTWEB //密码是一个方块
    
}
