/*
 * Stand-in for the camera vendor's object.p2pipcam.utils.CustomBufferHead (part of its native P2P SDK):
 * the head of one audio chunk queued in a CustomBuffer.
 */
package object.p2pipcam.utils;

public class CustomBufferHead {
    public int startcode;
    public int length;
}
