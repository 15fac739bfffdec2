/*
 * The two flags are static, so the instance getters and setters read and write values shared by
 * every TabUser instance.
 */
package com.alravio.corp.utils;

public class TabUser {

	public boolean isSelectTeacher()
    {
        return isSelectTeacher;
    }

    public void setSelectTeacher(boolean flag)
    {
        isSelectTeacher = flag;
    }

    public boolean isSelectParent()
    {
        return isSelectParent;
    }

    public void setSelectParent(boolean flag)
    {
        isSelectParent = flag;
    }

    public static boolean isSelectTeacher;
    public static boolean isSelectParent;
}
