/*
 * Finds exact duplicates by hashing each item's file with MD5 and then gathering items with equal
 * hashes into labelled groups. findGroups first hashes every item in order, then sorts the
 * caller's list in place by hash. A second pass lets each unchecked item collect every other
 * unchecked item with the same hash. The checked flag on the entities is the shared state: once
 * set, an item is never used again as base or candidate, so each item lands in at most one group.
 * onResult receives a flat list in which each group header is followed by its members.
 */
package app.similar;

import android.content.Context;
import android.text.TextUtils;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.entity.ImageGroupEntity;
import com.prisario.gallery.entity.SimilarImageEntity;

import app.res.StringIds2;

import java.io.File;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Groups media items whose files share the same MD5 hash.
 */
public class DuplicateFinder extends CancellableTask {

    public DuplicateFinder() {
    }

    @Override
    public void findGroups(Context context, List<SimilarImageEntity> sourceItems, CancellableTask.ProgressCallback callback) {
        int totalItems = sourceItems.size();

        for (int i = 0; i < totalItems && !cancelled; i++) {
            SimilarImageEntity duplicateCandidate = sourceItems.get(i);
            duplicateCandidate.setHash(fileMd5(duplicateCandidate.getPath()));

            // Progress uses the zero-based index, so with 10 items the last report is 9 of 10.
            if (null != callback)
                callback.onProgress(i, totalItems);
        }


        // Reorders the caller's list in place; an item with an empty hash compares as equal to any
        // other item.
        Collections.sort(sourceItems, (itemA, itemB) -> {
            if (TextUtils.isEmpty(itemA.getHash()) || TextUtils.isEmpty(itemB.getHash()))
                return 0;

            return itemA.getHash().compareTo(itemB.getHash());
        });

        List<Object> resultList = new ArrayList<>();


        int groupCounter = 0;
        List<ImageEntity> outputList = null;
        // The label is prepared for the next group and only advanced after a group actually forms,
        // so numbering has no gaps: the first group uses the title for 1, the second for 2.
        String groupLabel = context.getString(StringIds2.group_title, groupCounter + 1);

        for (int i = 0; i < totalItems && !cancelled; i++) {
            SimilarImageEntity baseItem = sourceItems.get(i);

            // Items already placed in a group are not used as a base again.
            if (baseItem.isChecked() || " ".equals(baseItem.getHash()))
                continue;

            outputList = null;

            for (SimilarImageEntity candidate : sourceItems) {
                if (cancelled)
                    break;
                if (candidate.isChecked() || baseItem.equals(candidate))
                    continue;

                // Unreadable files all hash to a single space and are skipped as base items, so
                // they never form a group.
                if (baseItem.getHash().equals(candidate.getHash())) {

                    if (outputList == null)
                        outputList = new ArrayList<>();

                    candidate.setChecked(true);
                    candidate.setGroupLabel(groupLabel);
                    // Candidates get indices 0, 1, 2 in the order they are found; the base is
                    // appended last, so in a group of three the base gets index 2.
                    candidate.setGroupIndex(outputList.size());
                    outputList.add(candidate);
                }
            }

            if (outputList != null && !outputList.isEmpty()) {
                ImageGroupEntity newGroup = new ImageGroupEntity();
                groupCounter++;
                baseItem.setChecked(true);
                baseItem.setGroupLabel(groupLabel);
                baseItem.setGroupIndex(outputList.size());
                outputList.add(baseItem);
                baseItem.setGroupLabel(groupLabel);
                newGroup.setLabel(groupLabel);
                newGroup.setImages(outputList);
                resultList.add(newGroup);
                resultList.addAll(outputList);
                groupLabel = context.getString(StringIds2.group_title, groupCounter + 1);
            }

            if (callback != null)
                callback.onPercent(i * 100 / totalItems);
        }

        // Delivered even after cancellation, holding only the groups formed so far.
        if (callback != null)
            callback.onResult(resultList);
    }

    /**
     * Hashes at most about the first megabyte of the file.
     */
    public String fileMd5(String path) {
        BigInteger bi = null;
        try {
            byte[] buffer = new byte[8192];
            MessageDigest md = MessageDigest.getInstance("MD5");
            File f = new File(path);
            FileInputStream fis = new FileInputStream(f);
            int len = 0;
            int totalLen = 0;
            // The limit is checked after each read, so hashing stops once 1,048,576 bytes are in:
            // with full 8192-byte reads that is 128 chunks, and whatever the 129th read returns is
            // discarded.
            while ((len = fis.read(buffer)) != -1 && totalLen < 1024 * 1024) {
                md.update(buffer, 0, len);
                totalLen += len;
            }
            fis.close();
            byte[] b = md.digest();
            // Signum 1 keeps the digest non-negative; toString(16) drops leading zeros, so the hex
            // string can be shorter than 32 characters.
            bi = new BigInteger(1, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null != bi ? bi.toString(16) : " ";
    }
}
