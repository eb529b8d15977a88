/*
 * Stand-in for cn.finalteam.okhttpfinal (not served by any registry), part of a small working
 * replacement on okhttp 3.14.9: the HTTP methods HttpRequest sends.
 */
package cn.finalteam.okhttpfinal;

public enum Method {
    GET, POST
}
