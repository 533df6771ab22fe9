/*
 * Tells still images apart from animated GIFs among the multimedia objects.
 */
package pipi.weightlimit.model.image;

public enum MultiMediaType {
	IMAGE,
	GIF,
}
