package com.elrinix.pco.models.plans;

import com.elrinix.pco.models.BaseModelContainer;

public class Attendances extends BaseModelContainer<Attendance> {
}
