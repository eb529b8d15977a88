/*
 * Converts between arrays and lists by reflection. toList reads any object or primitive array and
 * wraps each element with ValueWrapper.wrap. deserialize builds a typed array from an input of one
 * exact class, converting each element to the target's component type with ValueConverter.convert.
 * canHandle claims every array class.
 */
package app.emv.net;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class ArrayConverter implements ObjectConverter, TypeFilter {
   @Override
   public final Object toList(Object nativeObj) {
      // Accepts object and primitive arrays; primitive elements are boxed by Array.get.
      final int n = Array.getLength(nativeObj);
      List out = new ArrayList();
      for (int i = 0; i < n; i++) {
         out.add(ValueWrapper.wrap(Array.get(nativeObj, i)));
      }
      return out;
   }

   @Override
   public final Object deserialize(Object jsonObj, Type type) {
      // This is an exact class comparison, so subclasses of that class also get null rather than a
      // conversion.
      if (!jsonObj.getClass().equals(org.json.alipay.a.class)) {
         return null;
      }

      org.json.alipay.a jsonArray = (org.json.alipay.a) jsonObj;
      if (type instanceof GenericArrayType) {
         throw new IllegalArgumentException("Does not support generic array!");
      }
      final Class<?> eType = ((Class<?>) type).getComponentType();
      final int len = jsonArray.a();
      // For an int[] target and a count of 3, this creates an int[3]. Array.set then unboxes each
      // converted value into its slot.
      final Object array = Array.newInstance(eType, len);
      for (int i = 0; i < len; i++) {
         Array.set(array, i, ValueConverter.convert(jsonArray.a(i), eType));
      }
      return array;
   }

   @Override
   public final boolean canHandle(Class<?> type) {
      return type.isArray();
   }
}
