/*
 * Temporarily swaps a variable's or range's index for this one. install saves the current index in
 * _orig and puts this object in its place; uninstall writes _orig back and clears it, so each
 * install needs a matching uninstall before the next install.
 */
package ilog.cplex;

class TmpIndex extends CplexIndex {
    private static final long serialVersionUID = 1210;

    CplexIndex _orig;

    TmpIndex(int index) {
        super(index);
        _orig = null;
    }

    void install(CpxNumVar var) {
        _orig = var._varIndex;
        var._varIndex = this;
    }

    void uninstall(CpxNumVar var) {
        var._varIndex = _orig;
        _orig = null;
    }

    void install(CpxRange range) {
        _orig = range.getIndex();
        range.overwriteIndex(this);
    }

    void uninstall(CpxRange range) {
        range.overwriteIndex(_orig);
        _orig = null;
    }
}
