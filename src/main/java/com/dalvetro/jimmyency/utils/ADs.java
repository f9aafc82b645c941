/*
 * Declares an empty class with no fields or methods.
 */
package com.dalvetro.jimmyency.utils;

public class ADs {
}
