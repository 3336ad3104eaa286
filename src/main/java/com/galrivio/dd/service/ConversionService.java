/*
 * Maps service-layer widget objects to the DTOs returned to callers, field by field, through five
 * static convertObjectToDTO overloads chosen by the argument's static type. Four overloads rebuild
 * a wrapper from its own fields plus a list in which each element becomes a new DTO through its
 * constructor. The settings overload maps a list directly, using setters. No state is kept between
 * calls, so they can be made in any order.
 */
package com.galrivio.dd.service;

import com.galrivio.dd.dto.WidgetAddCustUrlDTO;
import com.galrivio.dd.dto.WidgetAddCustUrlServiceObject;
import com.galrivio.dd.dto.WidgetAddCustUrlValDTO;
import com.galrivio.dd.dto.WidgetAddCustUrlValServiceObject;
import com.galrivio.dd.dto.WidgetAddDataServerDTO;
import com.galrivio.dd.dto.WidgetAddDataServerServiceObject;
import com.galrivio.dd.dto.WidgetAddDataSettingDTO;
import com.galrivio.dd.dto.WidgetAddDataSettingServiceObject;
import com.galrivio.dd.dto.WidgetAddDataSourceTabDTO;
import com.galrivio.dd.dto.WidgetAddDataSourceTabServiceObject;
import com.galrivio.dd.dto.WidgetAddFilterCustUrlDTO;
import com.galrivio.dd.dto.WidgetAddFilterCustUrlServiceObject;
import com.galrivio.dd.dto.WidgetAddFilterCustUrlValDTO;
import com.galrivio.dd.dto.WidgetAddFilterCustUrlValServiceObject;
import com.galrivio.dd.dto.WidgetAddWidgetDTO;
import com.galrivio.dd.dto.WidgetAddWidgetObjDTO;
import com.galrivio.dd.dto.WidgetAddWidgetObjServiceObject;
import com.galrivio.dd.dto.WidgetAddWidgetServiceObject;

import java.util.ArrayList;

public class ConversionService {

    /**
     * The constructor is private so the class is used only through its static methods.
     */
    private ConversionService() {

    }

    public static WidgetAddWidgetObjDTO convertObjectToDTO(WidgetAddWidgetObjServiceObject object) {
        ArrayList<WidgetAddWidgetDTO> value = new ArrayList<WidgetAddWidgetDTO>();
        // Element order is preserved, and an empty value list yields a wrapper with an empty list;
        // a null object or list throws NullPointerException when it is read.
        for (int i = 0; i < object.getValue().size(); i++) {
            // Arguments are positional, so their order must match the WidgetAddWidgetDTO
            // constructor; two swapped fields of the same type would still compile but would
            // exchange their values.
            value.add(new WidgetAddWidgetDTO(
                    object.getValue().get(i).getName(),
                    object.getValue().get(i).getIcon(),
                    object.getValue().get(i).getUrl(),
                    object.getValue().get(i).getId(),
                    object.getValue().get(i).getValue(),
                    object.getValue().get(i).getGroupId(),
                    object.getValue().get(i).getGroupLabel(),
                    object.getValue().get(i).getLicenseKey(),
                    object.getValue().get(i).getGroupLicenseKey()
            ));
        }
        return new WidgetAddWidgetObjDTO(object.getLabel(), value);
    }

    public static WidgetAddDataSourceTabDTO convertObjectToDTO(WidgetAddDataSourceTabServiceObject object) {
        ArrayList<WidgetAddDataServerDTO> value = new ArrayList<WidgetAddDataServerDTO>();
        for (int i = 0; i < object.getValue().size(); i++) {
            // Five fields are copied for each data server, including the selection flag and the
            // API URL, in the constructor's parameter order.
            value.add(new WidgetAddDataServerDTO(
                    object.getValue().get(i).getName(),
                    object.getValue().get(i).getId(),
                    object.getValue().get(i).getValue(),
                    object.getValue().get(i).getIsSelected(),
                    object.getValue().get(i).getApiUrl()
            ));
        }
        return new WidgetAddDataSourceTabDTO(object.getLabel(), value);
    }

    /**
     * This overload takes and returns a list rather than a wrapper; each output element is created
     * empty and then filled through six setters.
     */
    public static ArrayList<WidgetAddDataSettingDTO> convertObjectToDTO(ArrayList<WidgetAddDataSettingServiceObject> object) {
        ArrayList<WidgetAddDataSettingDTO> res = new ArrayList<WidgetAddDataSettingDTO>();
        for (int i = 0; i < object.size(); i++) {
            WidgetAddDataSettingDTO element = new WidgetAddDataSettingDTO();
            element.setName(object.get(i).getName());
            element.setType(object.get(i).getType());
            element.setKey(object.get(i).getKey());
            element.setCols(object.get(i).getCols());
            element.setLabel(object.get(i).getLabel());
            element.setValue(object.get(i).getValue());
            res.add(element);
        }
        return res;
    }

    public static WidgetAddCustUrlDTO convertObjectToDTO(WidgetAddCustUrlServiceObject object) {
        ArrayList<WidgetAddCustUrlValDTO> value = new ArrayList<WidgetAddCustUrlValDTO>();
        ArrayList<WidgetAddCustUrlValServiceObject> oldVal = object.getValue();
        for (int i = 0; i < oldVal.size(); i++) {
            WidgetAddCustUrlValServiceObject element = oldVal.get(i);
            // The positional order is filter URL, selection flag, id, value.
            value.add(new WidgetAddCustUrlValDTO(element.getFilterUrl(), element.getIsSelected(), element.getId(), element.getValue()));
        }
        WidgetAddCustUrlDTO res = new WidgetAddCustUrlDTO(object.getLabel(), object.getType(), value);
        return res;
    }

    public static WidgetAddFilterCustUrlDTO convertObjectToDTO(WidgetAddFilterCustUrlServiceObject object) {
        ArrayList<WidgetAddFilterCustUrlValDTO> value = new ArrayList<WidgetAddFilterCustUrlValDTO>();
        ArrayList<WidgetAddFilterCustUrlValServiceObject> oldVal = object.getValue();
        for (int i = 0; i < oldVal.size(); i++) {
            WidgetAddFilterCustUrlValServiceObject element = oldVal.get(i);
            // The positional order is value, dto, resp, defaultFunc, as the constructor expects.
            value.add(new WidgetAddFilterCustUrlValDTO(element.getValue(), element.getDto(), element.getResp(), element.getDefaultFunc()));
        }
        // The wrapper carries over cols, key, label, name and type from the source object,
        // alongside the converted list.
        WidgetAddFilterCustUrlDTO res = new WidgetAddFilterCustUrlDTO(object.getCols(), object.getKey(), object.getLabel(), object.getName(), object.getType(), value);
        return res;
    }
}
