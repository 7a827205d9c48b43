/*
 * Three constants that name failure kinds after exception classes, without holding any exception.
 */
package cc.jalnevan.app;

public enum ExceptionType {
	
	SocketTimeoutException,
	IOException,
	Exception

}
