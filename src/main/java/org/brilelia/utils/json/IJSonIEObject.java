/*
 * Contract for objects that load themselves from a JSONObject and write themselves into one, plus
 * factories that create them empty or from JSON.
 */
package org.brilelia.utils.json;

public interface IJSonIEObject {
    public static interface INewFactory<T extends IJSonIEObject> {
        T newObj();
    }

    public static interface INewFactoryJSon<T extends IJSonIEObject> {
        T newObj(JSONObject aJSon);
    }

    void importFromJSon(JSONObject aJSon);

    JSONObject exportToJSon(JSONObject aJSon);

    void clear();

}
