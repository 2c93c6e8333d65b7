/*
 * Stand-in for the camera vendor's object.p2pipcam.utils.CustomBufferData (part of its native P2P SDK):
 * one audio chunk, its head and its bytes.
 */
package object.p2pipcam.utils;

public class CustomBufferData {
    public CustomBufferHead head;
    public byte[] data;
}
