package com.quateza.bean;

import java.io.Serializable;

/**
 * The login data (authorizationLoginUrl) that AuthStorage.launchApp hands to a partner app. The
 * code reads none of its keys.
 */
public class AuthorizationLoginBean implements Serializable {
}
