// Stand-in for the host platform: the push (bill conversion) runner: maps fields, then runs the rule's convert plug-ins.
package kd.bos.host;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;

final class PushRunner {

    /** One new target per source: "map" sets target fields from source paths ("entry.field" keys fill a row). */
    @SuppressWarnings("unchecked")
    static List<DynamicObject> run(Map<String, Object> operation, List<DynamicObject> sources) {
        String targetForm = (String) operation.get("push");
        Metadata target = Metadata.of(targetForm);
        Map<String, String> map = (Map<String, String>) operation.getOrDefault("map", Map.of());
        ExtendedDataEntitySet targetSet = new ExtendedDataEntitySet();
        List<DynamicObject> targets = new ArrayList<>();
        for (DynamicObject source : sources) {
            DynamicObject object = target.newObject();
            map.forEach((field, path) -> {
                Object value = Store.values(source, path).get(0);
                int dot = field.indexOf('.');
                DynamicObject holder = object;
                if (dot > 0) {
                    DynamicObjectCollection rows = object.getDynamicObjectCollection(field.substring(0, dot));
                    if (rows.isEmpty()) {
                        rows.add(target.newRow(field.substring(0, dot)));
                    }
                    holder = rows.get(0);
                }
                holder.set(field.substring(dot + 1), target.convert(field.substring(dot + 1), value));
            });
            object.set("srcbillid", source.getPkValue());
            targetSet.add(targetForm, object);
            targets.add(object);
        }
        List<AbstractConvertPlugIn> plugins = new ArrayList<>();
        for (String className : (List<String>) operation.getOrDefault("plugins", List.of())) {
            AbstractConvertPlugIn plugin = Metadata.instance(className);
            plugin.setTgtMainType(new MainEntityType(targetForm));
            plugins.add(plugin);
        }
        plugins.forEach(p -> p.afterFieldMapping(new AfterFieldMappingEventArgs(targetSet)));
        plugins.forEach(p -> p.afterConvert(new AfterConvertEventArgs(targetSet)));
        return targets;
    }
}
