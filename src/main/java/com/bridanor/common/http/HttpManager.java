/*
 * Declares an empty public class with no fields or methods.
 */
package com.bridanor.common.http;

public class HttpManager {
}
