package app.core.device.bean.info;

/**
 * The user's record info a watch keeps: gender, weight (kg), step length (cm), age and the app
 * info text.
 */
public class SportRecordInfo {
    private int gender;
    private float weight;
    private float stepLength;
    private int age;
    private String appInfo;

    public int getGender() {
        return gender;
    }

    public float getWeight() {
        return weight;
    }

    public float getStepLength() {
        return stepLength;
    }

    public int getAge() {
        return age;
    }

    public String getAppInfo() {
        return appInfo;
    }
}
