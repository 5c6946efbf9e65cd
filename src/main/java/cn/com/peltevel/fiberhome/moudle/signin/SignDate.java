/*
 * Plain data holder for a day string and three flags: empty, signed and selected.
 */
package cn.com.peltevel.fiberhome.moudle.signin;

public class SignDate {

    public String day;
    public boolean isEmpty;
    public boolean isSign;
    public boolean isSelector;
}
