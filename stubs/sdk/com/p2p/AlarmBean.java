/*
 * Stand-in for the camera SDK's alarm settings holder (the SDK can't be had): the settings of a
 * MSG_GET_ALARM_INFO_RESP, kept for the app.
 */
package com.p2p;

public class AlarmBean {

    private String did;
    private final byte[] motionArmed = new byte[4];
    private final byte[] motionSensitivity = new byte[4];
    private final int[][] motionArea = new int[4][];
    private int inputArmed, ioinLevel, iolinkage, presetsit, mail, snapshot, record, ftpSnapshot,
            ftpRecord, audioAlarmSensitivity, uploadInterval;

    public void setDid(String did) {
        this.did = did;
    }

    public byte[] getMotion_armed() {
        return motionArmed;
    }

    public void setMotion_armed0(byte value) {
        motionArmed[0] = value;
    }

    public void setMotion_armed1(byte value) {
        motionArmed[1] = value;
    }

    public void setMotion_armed2(byte value) {
        motionArmed[2] = value;
    }

    public void setMotion_armed3(byte value) {
        motionArmed[3] = value;
    }

    public void setMotion_sensitivity0(byte value) {
        motionSensitivity[0] = value;
    }

    public void setMotion_sensitivity1(byte value) {
        motionSensitivity[1] = value;
    }

    public void setMotion_sensitivity2(byte value) {
        motionSensitivity[2] = value;
    }

    public void setMotion_sensitivity3(byte value) {
        motionSensitivity[3] = value;
    }

    /** The x of the four motion areas; setmd_y, setmd_w and setmd_h likewise. */
    public void setmd_x(int a0, int a1, int a2, int a3) {
        motionArea[0] = new int[]{a0, a1, a2, a3};
    }

    public void setmd_y(int a0, int a1, int a2, int a3) {
        motionArea[1] = new int[]{a0, a1, a2, a3};
    }

    public void setmd_w(int a0, int a1, int a2, int a3) {
        motionArea[2] = new int[]{a0, a1, a2, a3};
    }

    public void setmd_h(int a0, int a1, int a2, int a3) {
        motionArea[3] = new int[]{a0, a1, a2, a3};
    }

    public int getInput_armed() {
        return inputArmed;
    }

    public void setInput_armed(int value) {
        inputArmed = value;
    }

    public void setIoin_level(int value) {
        ioinLevel = value;
    }

    public void setIolinkage(int value) {
        iolinkage = value;
    }

    public void setAlermpresetsit(int value) {
        presetsit = value;
    }

    public void setMail(int value) {
        mail = value;
    }

    public void setSnapshot(int value) {
        snapshot = value;
    }

    public void setRecord(int value) {
        record = value;
    }

    public void setFtpsnapshot(int value) {
        ftpSnapshot = value;
    }

    public void setFtprecord(int value) {
        ftpRecord = value;
    }

    public int getnAudioAlarmSensitivity() {
        return audioAlarmSensitivity;
    }

    public void setnAudioAlarmSensitivity(int value) {
        audioAlarmSensitivity = value;
    }

    public void setUpload_interval(int value) {
        uploadInterval = value;
    }
}
