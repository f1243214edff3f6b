/*
 * Plain record of one behavior: BookController picks it by EventName, and BehaviorHelper acts on
 * it using FunctionName and Value.
 */
package com.wellavo.android.book.entity;

/**
 * One behavior of a component: on the event EventName, run the function FunctionName with Value.
 */
public class BehaviorEntity {
    public String EventName;
    public String FunctionName;
    // The target component ID; for a list, one target per item, comma separated.
    public String Value;
}
