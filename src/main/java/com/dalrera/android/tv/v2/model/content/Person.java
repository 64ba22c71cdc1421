/*
 * Models a cast member as Content of type CASTING, with a name and a role string. The static
 * filters pick actors or directors from a list by matching the role against a French and an
 * English constant. PersonBuilder fills one Person in place, and build() returns it.
 */
package com.dalrera.android.tv.v2.model.content;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dalrera.android.tv.v2.model.Builder;

import java.util.ArrayList;
import java.util.List;

public class Person extends Content implements Comparable<Person>{

    protected String name;
    protected String role;

    /**
     * Role values that the filters below match exactly, in French or English.
     */
    public static final String ACTOR_FR = "Acteur";
    public static final String ACTOR = "Actor";

    public static final String DIRECTOR_FR = "Réalisateur";
    public static final String DIRECTOR = "Director";


    public String getName(){
        return name;
    }

    public String getRole(){ return role;}

    @NonNull
    public static List<Person> filterActors(@Nullable final List<Person> persons) {
        // Builds a new list that keeps the input order, and a null input gives an empty list.
        // Roles are compared case-sensitively, so "Actor" and "Acteur" match but "actor" does not.
        ArrayList<Person> filteredPersons = new ArrayList();
        if (persons != null) {
            for (Person person : persons) {
                if (TextUtils.equals(person.getRole(), ACTOR_FR) || TextUtils.equals(person.getRole(), ACTOR)) {
                    filteredPersons.add(person);
                }
            }
        }
        return filteredPersons;
    }

    @NonNull
    public static List<Person> filterDirectors(@Nullable final List<Person> persons) {
        // Same rule for directors: only an exact "Director" or "Réalisateur" matches, and a null
        // role never does.
        ArrayList<Person> filteredPersons = new ArrayList();
        if (persons != null) {
            for (Person person : persons) {
                if (TextUtils.equals(person.getRole(), DIRECTOR_FR) || TextUtils.equals(person.getRole(), DIRECTOR)) {
                    filteredPersons.add(person);
                }
            }
        }
        return filteredPersons;
    }

    /**
     * BUILDER
     */

    public static class PersonBuilder implements Builder<Person> {

        private final Person person;

        protected PersonBuilder() {
            this.person = new Person();
        }

        /**
         * Wraps an existing person, so setters change it in place.
         */
        public PersonBuilder(Person person) {
            this.person = person;
        }

        public PersonBuilder setName(String name) {
            this.person.name = name;
            return this;
        }

        public PersonBuilder setRole(String role) {
            this.person.role = role;
            return this;
        }

        @Override
        public boolean isInitialized() {
            // Checks the inherited title, not name: true only when title is non-null and not blank
            // after trimming.
            return (
                    this.person.title != null
                            && !this.person.title.trim().equalsIgnoreCase("")
            );
        }

        public PersonBuilder setId(String id) {
            this.person.id = id;
            return this;
        }


        @Override
        public Person build() {
            return this.person;
        }
    }

    public static PersonBuilder builder() {
        return new PersonBuilder();
    }

    public static PersonBuilder toBuilder(Person fromPerson) {
        return new PersonBuilder(fromPerson);
    }

    /**
     * TOSTRING
     */

    @NonNull
    @Override
    public String toString() {
        return "";
    }

    /**
     * COMPARETO
     */

    // Alphabetical order
    @Override
    public int compareTo(@NonNull Person o) {
        // Case-sensitive String.compareTo on titles, so uppercase letters sort before lowercase
        // ones, e.g. "Zoe" before "adam".
        return this.getTitle().compareTo(o.getTitle());
    }

    /**
     * CONTENT TYPE
     */

    @Override
    public ContentType getContentType() {
        return ContentType.CASTING;
    }

}
