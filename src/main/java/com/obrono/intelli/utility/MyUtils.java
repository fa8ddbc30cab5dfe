/*
 * Declares an empty utility class with no fields or methods.
 */
package com.obrono.intelli.utility;

public class MyUtils {

}
