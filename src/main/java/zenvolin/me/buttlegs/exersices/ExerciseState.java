/*
 * Lists the four phases ExerciseFragment tracks and branches its actions on.
 */
package zenvolin.me.buttlegs.exersices;

public enum ExerciseState { START, PLAY, PAUSE, REST }
