/*
 * Declares an empty class with no fields or methods.
 */
package com.obrono.intelli.zoolz_inteli_apis;

public class SendFeedback_API {
}
