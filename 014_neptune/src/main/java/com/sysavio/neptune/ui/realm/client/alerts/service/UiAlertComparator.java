package com.sysavio.neptune.ui.realm.client.alerts.service;

import java.util.Comparator;

/**
 * Comparators for sorting alert items by time stamp or item name. A comparator built from several
 * sort keys uses each following key to break the ties of the ones before it.
 */
public final class UiAlertComparator {

	/** Oldest first */
	public static final int TIME_SORT_ASC = 0;
	/** Newest first */
	public static final int TIME_SORT_DESC = 1;
	/** Item name, A to Z */
	public static final int NAME_SORT_ASC = 2;
	/** Item name, Z to A */
	public static final int NAME_SORT_DESC = 3;

	private UiAlertComparator() {
	}

	/**
	 * Returns a comparator for the given sort keys, applied in the given order.
	 * 
	 * @param sortKeys one or more of the sort constants of this class
	 * @return the comparator
	 */
	public static Comparator<UiAlertItem> getComparator(final int... sortKeys) {
		return new Comparator<UiAlertItem>() {
			@Override
			public int compare(UiAlertItem item1, UiAlertItem item2) {
				for (int sortKey : sortKeys) {
					int result = compare(sortKey, item1, item2);
					if (result != 0) {
						return result;
					}
				}
				return 0;
			}

			private int compare(int sortKey, UiAlertItem item1, UiAlertItem item2) {
				switch (sortKey) {
				case TIME_SORT_ASC:
					return compareValues(item1.getTimeStamp(), item2.getTimeStamp());
				case TIME_SORT_DESC:
					return compareValues(item2.getTimeStamp(), item1.getTimeStamp());
				case NAME_SORT_ASC:
					return compareValues(item1.getItemName(), item2.getItemName());
				case NAME_SORT_DESC:
					return compareValues(item2.getItemName(), item1.getItemName());
				default:
					throw new IllegalArgumentException("Unknown sort key " + sortKey);
				}
			}
		};
	}

	/**
	 * Null values sort before any other value.
	 */
	private static <T extends Comparable<T>> int compareValues(T value1, T value2) {
		if (value1 == null) {
			return value2 == null ? 0 : -1;
		}
		if (value2 == null) {
			return 1;
		}
		return value1.compareTo(value2);
	}
}
