/*
 * Maps objects to and from field maps by reflection. convertSource walks the object's class and
 * then each superclass up to Object, putting each non-null field value, wrapped by ValueWrapper,
 * into a TreeMap under the field's name. convertResponse accepts only an org.json.alipay.b tree.
 * It builds the target through its no-argument constructor and sets each field for which
 * json.b(name) is true to ValueConverter.convert(json.a(name), genericType). Any failure in either
 * direction is rethrown unchanged as an unchecked throw.
 */
package app.emv.net;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.TreeMap;

/**
 * JSON 序列化映射器（反射实现版本）
 * 通过反射遍历对象字段，将对象转换为 Map 结构，便于 JSON 序列化
 */
public final class ReflectiveJsonMapper
    implements ObjectConverter, TypeFilter
{

    @Override
    public final Object convertSource(Object targetObject)
    {
        try {
            // A TreeMap orders keys by field name, so output order does not depend on reflection
            // order.
            Map map = new TreeMap();
            
            // 遍历所有字段，包括父类字段
            for(Class clazz = targetObject.getClass(); true;)
            {
                // getDeclaredFields includes static fields, so their values land in the map too.
                // Subclass fields are visited first, so a non-null superclass field of the same
                // name overwrites the subclass entry.
                Field[] fields = clazz.getDeclaredFields();
                
                // 遍历到 Object 类则停止
                if(clazz.equals(Object.class))
                    break;
                
                if(fields != null && fields.length > 0)
                {
                    // 遍历当前类的所有字段
                    for(int i = 0; i < fields.length; i++)
                    {
                        Object obj = null;
                        if(fields[i] != null && targetObject != null)
                        {
                            // 跳过内部类引用字段（this$0 编译器生成的字段）
                            if(!"this$0".equals(fields[i].getName()))
                            {
                                boolean flag = fields[i].isAccessible(); // 记录原始可访问性
                                fields[i].setAccessible(true); // 设置字段可访问（可访问私有字段）
                                Object obj1 = fields[i].get(targetObject);
                                // Null values are never put, so a null field and a field that does
                                // not exist look the same in the result.
                                if(obj1 != null)
                                {
                                    fields[i].setAccessible(flag); // 恢复原始可访问性
                                    obj = ValueWrapper.wrap(obj1); // 包装字段值
                                }
                            }
                        }
                        
                        // 将字段名和包装后的值放入 Map
                        if(obj != null)
                            map.put(fields[i].getName(), obj);
                    }
                }
                
                // 向上遍历父类字段
                clazz = clazz.getSuperclass();
            }
            
            return map;
        }
        catch(Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    @Override
    public final Object convertResponse(Object tree, Type type)
    {
        // Only that exact class is accepted, not a subclass; anything else yields null rather than
        // an exception.
        if(!tree.getClass().equals(org.json.alipay.b.class))
            return null;
        
        org.json.alipay.b json = (org.json.alipay.b) tree;
        // This cast sits outside the try, so a non-Class Type such as a parameterized one fails
        // here with ClassCastException.
        Class<?> clazz = (Class<?>) type;
        
        try {
            // 创建目标类的实例
            Class<?> cls = clazz;
            Class<?> clazz2 = cls;
            // Requires an accessible no-argument constructor; a failure goes through rethrow.
            Object obj = cls.newInstance();
            
            // 遍历所有字段，包括父类字段
            for(; !clazz2.equals(Object.class); clazz2 = clazz2.getSuperclass())
            {
                Field[] fields = clazz2.getDeclaredFields();
                
                if(fields != null && fields.length > 0)
                {
                    // 遍历当前类的所有字段，从 JSON 中提取值
                    for(int i = 0; i < fields.length; i++)
                    {
                        String s = fields[i].getName(); // 字段名
                        // The generic type is passed to ValueConverter, so type parameters of
                        // fields such as List<T> are available to it.
                        Type type1 = fields[i].getGenericType(); // 字段泛型类型
                        // Fields for which json.b returns false keep whatever the new instance
                        // gave them.
                        if(json.b(s))
                        {
                            fields[i].setAccessible(true); // 设置字段可访问
                            fields[i].set(obj, ValueConverter.convert(json.a(s), type1)); // 通过反射设置字段值
                        }
                    }
                }
            }
            
            return obj;
        }
        catch(Throwable throwable)
        {
            throw rethrow(throwable);
        }
    }

    @Override
    public final boolean canHandle(Class<?> class1)
    {
        // Accepts every class without looking at it.
        return true;
    }

    public ReflectiveJsonMapper()
    {
    }

    // 以非受检方式重新抛出任意异常
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is erased, so the original throwable leaves as is, checked or not, and the
        // method never actually returns a RuntimeException.
        throw (T) thrown;
    }
}
