/*
 * Declares an empty public class that has no members or code.
 */
package com.quanezo.eserler;

public class DataBindingTriggerClass {}
