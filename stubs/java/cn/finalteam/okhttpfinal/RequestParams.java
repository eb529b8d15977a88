/*
 * Stand-in for cn.finalteam.okhttpfinal (not served by any registry), part of a small working
 * replacement on okhttp 3.14.9: the form fields and files of one request. Fields keep their order;
 * the same name may come more than once.
 */
package cn.finalteam.okhttpfinal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    final List<String[]> formParams = new ArrayList<>();
    final List<String> fileNames = new ArrayList<>();
    final List<File> files = new ArrayList<>();
    public void addFormDataPart(String key, String value) {
        formParams.add(new String[]{key, value == null ? "" : value});
    }

    public void addFormDataPart(String key, int value) {
        addFormDataPart(key, String.valueOf(value));
    }

    public void addFormDataPart(String key, File file) {
        fileNames.add(key);
        files.add(file);
    }
}
