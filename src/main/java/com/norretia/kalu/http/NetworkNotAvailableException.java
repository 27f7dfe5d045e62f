/*
 * Checked exception that the HTTP helpers throw when no network is available.
 */
package com.norretia.kalu.http;

/**
 * 网络不可用异常类
 * 
 *
 */
public class NetworkNotAvailableException extends Exception {

	private static final long serialVersionUID = -699098729011528067L;

}
