/*
 * Declares an empty public class with no fields or methods.
 */
package org.s3.script;

public class S3ScriptPathPrefix {

}
