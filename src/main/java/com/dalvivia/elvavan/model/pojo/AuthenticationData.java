/*
 * Serializable holder of one login, one password and one time-date string, with plain getters and
 * setters; HotSpotDetailedInfo keeps a list of these as its auth data.
 */
package com.dalvivia.elvavan.model.pojo;

import java.io.Serializable;

public final class AuthenticationData  implements Serializable {
    private String _login;
    private String _password;
    /**
     * Kept as a plain string; nothing here parses or checks its format.
     */
    private String _timeDate;

    public AuthenticationData(String _login, String _password, String _timeDate) {
        this._login = _login;
        this._password = _password;
        this._timeDate = _timeDate;
    }

    public String getLogin() {
        return _login;
    }

    public void setLogin(String _login) {
        this._login = _login;
    }

    public String getPassword() {
        return _password;
    }

    public void setPassword(String _password) {
        this._password = _password;
    }

    public String getTimeDate() {
        return _timeDate;
    }

    public void setTimeDate(String _timeDate) {
        this._timeDate = _timeDate;
    }
}
