package com.obrono.intelli.managers;

import com.obrono.intelli.entities.RestoreObjects.G9RestoreObject;

import java.util.Comparator;

/**
 * Orders exported items first, then non-exported items whose server path is "1". Every other pair
 * compares as equal, so a stable sort keeps their original relative order.
 */
class CustomRestoreComparator implements Comparator<G9RestoreObject> {

    @Override
    public int compare(G9RestoreObject d1, G9RestoreObject d2) {
        if (d1.isExportedType() && !d2.isExportedType())
            return -1;

        if (!d1.isExportedType() && d2.isExportedType())
            return 1;

        // A mirror case returns 1 when only d2 has the path "1", so compare(a, b)
        // and compare(b, a) are always opposite in sign.
        if (!d1.isExportedType() && !d2.isExportedType() && d1.getServerPath().equals("1") && !d2.getServerPath().equals("1"))
            return -1;

        if (!d1.isExportedType() && !d2.isExportedType() && !d1.getServerPath().equals("1") && d2.getServerPath().equals("1"))
            return 1;

        return 0;
    }
}
