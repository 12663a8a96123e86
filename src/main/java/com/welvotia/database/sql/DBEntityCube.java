package com.welvotia.database.sql;

public class DBEntityCube {
}
