/*
 * Declares an empty main entry point that does nothing when run.
 */
package com.quateza.mainutils;

public class Launcher {
    public static void main(String[] args){
    }
}
