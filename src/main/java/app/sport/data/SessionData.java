/*
 * Holds one parsed shoe session as plain mutable fields that the run-record parser fills in place;
 * both lists start empty, so the parser can append to them without null checks.
 */
package app.sport.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One shoe session parsed from the run frames: times, totals, per-kilometre paces and minute models.
 */
public class SessionData {
    public int type;
    public long startDateTime;
    /**
     * Zero means no end time was read, and DefaultDataParser drops such sessions.
     */
    public long endDateTIme;
    public float total_dis;
    public float total_cal;
    public int totalNum;
    public int sprintCounts;
    public int avgTouchTime;
    public int avgHoldTime;
    public int flyTime;
    public int forefoot_steps;
    public int full_steps;
    public int heel_steps;
    public List<Long> paces = new ArrayList<>();
    public List<DeviceInfo> minutesModels = new ArrayList<>();

    public SessionData() {
    }

    public SessionData(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints only the number of minute models, not the models themselves.
        return "SessionData{type=" + type + ", start=" + startDateTime + ", end=" + endDateTIme + ", dis=" + total_dis
                + ", cal=" + total_cal + ", num=" + totalNum + ", paces=" + paces + ", minutes=" + minutesModels.size() + "}";
    }
}
