package com.norretia.kalu.utils;

/**
 * 本类主要用于程序中发生异常则进行捕获
 *
 */
public class ExceptionHandler {
    /**
     * 异常捕获方法
     * 
     * @param e  异常实例
     */
    public static void handleException(Exception e) {
    }
}
