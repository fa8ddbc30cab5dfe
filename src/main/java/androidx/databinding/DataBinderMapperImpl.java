// Written as the data-binding compiler generates it (the build has no data-binding compiler):
// DataBindingUtil creates androidx.databinding.DataBinderMapperImpl in its static initialiser to
// find the binding class of a layout.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.obrono.intelli.DataBinderMapperImpl());
  }
}
