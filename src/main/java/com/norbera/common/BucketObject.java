package com.norbera.common;

/**
 * A list of timed items that BucketAlgorithm groups into overlapping buckets for the day schedule.
 */
public interface BucketObject {
	int GetIndex(String id);
	String GetName(int idx);
	String GetSubName(int idx);
	String GetPersonal(int idx);
	int GetColor(int idx);
	int GetStart(int idx);
	int GetEnd(int idx);
	/**
	 * BucketAlgorithm takes item idx only when this returns true for date.
	 */
	boolean SetIndex(int idx, String date);
	String GetId(int idx);
	int GetNumBucketItems();
	boolean Gradient();
}
