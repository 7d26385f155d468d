// Stand-in for Google+ Person: a person's display name and picture. The stand-in knows no
// picture URLs, so getImage().hasUrl() is false.
package com.google.android.gms.plus.model.people;

public final class Person {

	private final String displayName;
	private final Image image = new Image();

	/** Stand-in plumbing: the people service makes persons. */
	public Person(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Image getImage() {
		return image;
	}

	public static final class Image {

		private Image() {
		}

		public boolean hasUrl() {
			return false;
		}

		public String getUrl() {
			return null;
		}
	}
}
