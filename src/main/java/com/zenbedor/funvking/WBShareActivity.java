/*
 * Declares an empty class with no fields, methods or superclass.
 */
package com.zenbedor.funvking;

public class WBShareActivity {}
