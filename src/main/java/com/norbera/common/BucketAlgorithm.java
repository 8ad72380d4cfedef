package com.norbera.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Groups the items of a BucketObject that fall on one date into buckets of items overlapping in time, so the day
 * schedule can draw the items of a bucket side by side. Times are minutes since midnight.
 */
public class BucketAlgorithm {

	public BucketAlgorithm() {
	}

	/**
	 * Fills idListList with one id list per bucket, and tsiList/teiList with each bucket's earliest start and latest
	 * end. An item is drawn at least minBlockHeight minutes long, so short items next to each other share a bucket.
	 * A bucket holds at most maxBucketItems ids; further overlapping items open a new bucket. Returns the number of
	 * buckets.
	 */
	public int Run(final BucketObject obj, String date, ArrayList<ArrayList<String>> idListList,
			ArrayList<Integer> tsiList, ArrayList<Integer> teiList, int maxBucketItems, int minBlockHeight) {

		idListList.clear();
		tsiList.clear();
		teiList.clear();

		// items of this date
		ArrayList<Integer> itemList = new ArrayList<Integer>();
		for (int idx = 0; idx < obj.GetNumBucketItems(); idx++) {
			if (obj.SetIndex(idx, date)) {
				itemList.add(idx);
			}
		}

		// earliest first, longer first on equal start
		Collections.sort(itemList, new Comparator<Integer>() {
			@Override
			public int compare(Integer a, Integer b) {
				int diff = obj.GetStart(a) - obj.GetStart(b);
				if (diff == 0) {
					// On equal start the longer item comes first, so a bucket opens with its
					// widest item.
					diff = obj.GetEnd(b) - obj.GetEnd(a);
				}
				return diff;
			}
		});

		ArrayList<String> curList = null;
		int curStart = 0;
		int curEnd = 0;		// latest real end of the bucket
		int curReach = 0;	// latest drawn end of the bucket (at least minBlockHeight per item)

		for (int pos = 0; pos < itemList.size(); pos++) {
			int idx = itemList.get(pos);
			int start = obj.GetStart(idx);
			int end = obj.GetEnd(idx);
			// e.g. start 600, end 605 and minBlockHeight 30 give reach 630: a 5-minute item still
			// blocks 30 drawn minutes.
			int reach = Math.max(end, start + minBlockHeight);

			// A new bucket opens when none is open, when the item starts at or after the drawn
			// end, or when the bucket is full; the overflow bucket starts at this item's start.
			if (curList == null || start >= curReach || curList.size() >= maxBucketItems) {
				if (curList != null) {
					idListList.add(curList);
					tsiList.add(curStart);
					// teiList gets the real end, not the drawn reach.
					teiList.add(curEnd);
				}
				curList = new ArrayList<String>();
				curStart = start;
				curEnd = end;
				curReach = reach;
			} else {
				curEnd = Math.max(curEnd, end);
				curReach = Math.max(curReach, reach);
			}
			curList.add(obj.GetId(idx));
		}

		// Closes the last bucket; no items on date gives 0 buckets.
		if (curList != null) {
			idListList.add(curList);
			tsiList.add(curStart);
			teiList.add(curEnd);
		}

		return idListList.size();
	}
}
