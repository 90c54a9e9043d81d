package zenvolin.me.buttlegs.models;

import java.io.Serializable;

/**
 * One exercise of a workout: name is a string resource key, imgKey the name of its res/raw video,
 * time the seconds of one repetition.
 */
public class Exercise implements Serializable {
    private final String name;
    private final String imgKey;
    /**
     * time is in seconds, e.g. 30 gives a 30 s repetition.
     */
    private final int time;
    /**
     * repeatCount is the number of repetitions, with a rest after each one but the last.
     */
    private final int repeatCount;

    public Exercise(String name, String imgKey, int time, int repeatCount) {
        this.name = name;
        this.imgKey = imgKey;
        this.time = time;
        this.repeatCount = repeatCount;
    }

    public String getName() {
        return name;
    }

    public String getImgKey() {
        return imgKey;
    }

    public int getTime() {
        return time;
    }

    public int getRepeatCount() {
        return repeatCount;
    }
}
