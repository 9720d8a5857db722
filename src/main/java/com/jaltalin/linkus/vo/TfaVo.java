package com.jaltalin.linkus.vo;

/**
 * The two-factor step the PBX asks for at login: its type ("email" ...), the masked email, the token
 * to send back with the code, and the seconds the account stays blocked or until a new code may be
 * sent.
 */
public class TfaVo {
    private String tfa_type;
    private String email;
    private String tfa_token;
    private int block_second;
    private int send_cooling_time;

    public String getTfa_type() {
        return tfa_type;
    }

    public void setTfa_type(String tfa_type) {
        this.tfa_type = tfa_type;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTfa_token() {
        return tfa_token;
    }

    public void setTfa_token(String tfa_token) {
        this.tfa_token = tfa_token;
    }

    public int getBlock_second() {
        return block_second;
    }

    public void setBlock_second(int block_second) {
        this.block_second = block_second;
    }

    public int getSend_cooling_time() {
        return send_cooling_time;
    }

    public void setSend_cooling_time(int send_cooling_time) {
        this.send_cooling_time = send_cooling_time;
    }
}
