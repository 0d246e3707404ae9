/*
 * An empty class with no fields or methods, carrying no data.
 */
package com.talnolin.stormtool.response;

public class UserSignUpResp {
}
