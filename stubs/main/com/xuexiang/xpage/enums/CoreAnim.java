/*
 * Stand-in for XPage's CoreAnim: the page transition.
 */
package com.xuexiang.xpage.enums;

public enum CoreAnim {
    none
}
