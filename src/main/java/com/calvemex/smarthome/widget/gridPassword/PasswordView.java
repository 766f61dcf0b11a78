package com.calvemex.smarthome.widget.gridPassword;

/**
 * Operations a grid password input offers; the listener type is nested in GridPasswordView.
 */
interface PasswordView {
     
    public void setPasswordType(PasswordType passwordType);
    
    /**
     * 设置密码是否可见
     * @param enabled
     */
    public void setPasswordVisibility(boolean enabled);
    
    /**
     * 切换密码可见性
     */
    public void togglePasswordVisibility();
     
    /**清空密码
     */
    public void clearPassword();
    
    /**设置密码
     * @param str
     */
    public void setPassword(String str);
   
    /**设置密码改变事件
     * @param listener
     */
    public void setOnPasswordChangedListener(GridPasswordView.OnPasswordChangedListener listener);
    
    /**
     * 返回输入的密码
     * @return string
     */
    public String getPassWord();
}
