package com.calvabex.shareintentutils;

/** An installed app that a story can be shared to: its label and package. */
public class App
{
    private String title;
    private String packageName;

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getPackageName()
    {
        return packageName;
    }

    public void setPackageName(String packageName)
    {
        this.packageName = packageName;
    }
}
