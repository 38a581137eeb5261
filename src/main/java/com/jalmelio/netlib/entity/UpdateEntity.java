/*
 * Plain holder for update details: url, ver, title and message strings.
 */
package com.jalmelio.netlib.entity;

public class UpdateEntity {

    public String url;

    public String ver;

    public String title;

    public String message;
}
