/*
 * A class with no fields, methods or constructors of its own.
 */
package com.valdavio.littleant.modle;

public class Watch2g {
}
