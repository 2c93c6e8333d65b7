/*
 * Stand-in for the camera vendor's object.p2pipcam.system.SystemValue (part of its native P2P SDK):
 * shared values; the app sets checkSDStatu when it starts recording.
 */
package object.p2pipcam.system;

public class SystemValue {
    public static int checkSDStatu = 0;
}
